// Stand-in for Facebook Audience Network's Ad: what every ad of the stand-in is.
package com.facebook.ads;

/**
 * Declares no methods here, while Audience Network's Ad declares destroy among others.
 */
public interface Ad {
}
