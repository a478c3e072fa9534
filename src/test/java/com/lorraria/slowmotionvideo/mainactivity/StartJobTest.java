package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.assertTrue;

import com.lorraria.slowmotionvideo.JobSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void splashOpensHomeAfterTwoSeconds() throws Exception {
        JobSupport.installDevice();
        Activity_Base_Splash splash = Robolectric.buildActivity(Activity_Base_Splash.class).setup().get();
        JobSupport.runUntil("the splash to finish", 10, splash::isFinishing);
        Home_Activity home = JobSupport.launchNext(Home_Activity.class);
        assertTrue(home.findViewById(com.ocean.slowmotionvideomaker.slowmotioncamera.R.id.btnRecordVideo).isShown());
    }
}
