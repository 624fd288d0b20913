package com.lanvebex.catweb.dsarstartup.sunappli;

import com.lanvebex.catweb.dsarstartup.sun.SunBrowserStuff;

/**
 * Browser layer of the application mode (DSARStartup2.main2) on the same Java VMs.
 */
public class SunAppliBrowserStuff extends SunBrowserStuff
{
}
