// Stand-in for the AdMob SDK: shows no ad and uses no network.
package com.google.ads;

public class AdRequest {
}
