/*
 * Starts the app through its splash screen and checks that the home screen it ends on shows the
 * record button.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import static org.junit.Assert.assertTrue;

import com.lorraria.slowmotionvideo.JobSupport;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void splashOpensHomeAfterTwoSeconds() throws Exception {
        JobSupport.installDevice();
        Home_Activity home = JobSupport.startApp();
        assertTrue(home.findViewById(R.id.btnRecordVideo).isShown());
    }
}
