/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.dallalia.project;

public final class Manifest
{

    public Manifest()
    {
    }

    public static final class permission
    {

        /**
         * Inlined into callers when compiled, so changing it requires rebuilding them.
         */
        public static final String MIPUSH_RECEIVE = "com.dallalia.fzx4.permission.MIPUSH_RECEIVE";
    }

}
