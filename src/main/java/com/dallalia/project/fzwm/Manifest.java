/*
 * Exposes the same permission string as com.dallalia.project.Manifest, under this package.
 */
package com.dallalia.project.fzwm;

public final class Manifest
{

    public Manifest()
    {
    }

    public static final class permission
    {

        /**
         * Must stay equal to the other Manifest's value.
         */
        public static final String MIPUSH_RECEIVE = "com.dallalia.fzx4.permission.MIPUSH_RECEIVE";
    }

}
