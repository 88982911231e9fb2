package garvara.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

/**
 * Each native method needs a bound implementation before any call, or it throws
 * UnsatisfiedLinkError.
 */
public class Hidden0 {

    /**
     * Both JDK-internal annotations keep these frames out of ordinary stack traces.
     */
    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_0_100(Class c);


    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_1_20(Class c);

    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_2_00(Class c);

}
