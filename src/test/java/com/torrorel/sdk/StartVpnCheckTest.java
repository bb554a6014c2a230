/*
 * Checks that Start, with VPN checking on, reports only a VPNError result, sets the VPN message
 * and opens no screen while a network interface looks like an active tunnel. TunUpRunner adds the
 * TunUp interceptor to Robolectric's own list, and the instrumented PublicVals then gets "tun0"
 * and true from its NetworkInterface.getName and isUp calls. The SDK is first initialised and
 * given a module, and its setup events are flushed and discarded before Start runs. The static VPN
 * flag the test turns on is set back after each test.
 */
package com.torrorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torrorel.othertools.PublicVals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Start refuses to run while a VPN is up. PublicVals.CheckVPN lists
 * java.net.NetworkInterface, which Robolectric does not shadow, so this class instruments PublicVals
 * and its runner makes every interface PublicVals lists answer the name "tun0" and "up".
 */
@RunWith(StartVpnCheckTest.TunUpRunner.class)
@Config(instrumentedPackages = "com.torrorel.othertools.PublicVals")
public class StartVpnCheckTest {
    public static class TunUpRunner extends RobolectricTestRunner {
        public TunUpRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Copies Robolectric's default interceptors so its own interception keeps working; the
            // list only grows by TunUp.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new TunUp());
            return all;
        }
    }

    /** Robolectric creates it again inside the sandbox, so it needs a public no-argument constructor. */
    public static class TunUp extends Interceptor {
        public TunUp() {
            // TunUp intercepts only these two NetworkInterface methods, so listing the interfaces
            // is left to the other interceptors or the real code.
            super(new MethodRef(NetworkInterface.class, "getName"), new MethodRef(NetworkInterface.class, "isUp"));
        }

        private static Object answer(String methodName) {
            // Any method name other than getName, which here means isUp, gets Boolean.TRUE,
            // matching the boolean return of isUp.
            return "getName".equals(methodName) ? "tun0" : Boolean.TRUE;
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Used when Robolectric calls the interceptor directly; the class, receiver and
            // arguments are ignored and the fixed answer is returned.
            return (theClass, value, params) -> answer(signature.methodName);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) {
            // Used at invokedynamic call sites: constant gives a handle that takes no arguments,
            // and dropArguments makes it accept the call site's whole parameter list, so any call
            // returns the fixed answer whatever it passes.
            return MethodHandles.dropArguments(MethodHandles.constant(type.returnType(), answer(methodName)), 0, type.parameterList());
        }
    }

    @After
    public void restore() {
        // The flag is static and outlives the test, so it is set back after each one.
        PublicVals.cCheckVPN = true;
    }

    @Test
    public void startReportsVpnErrorWhileTun0IsUp() {
        List<String> events = new ArrayList<>();
        IdentityVerificationSDK sdk = new IdentityVerificationSDK();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.Init(host, "demo-key", new IdentityVerificationSDK_EventListener() {
            @Override public void LiveSDK_onSendDataState(enmSendDataState state) { events.add("state " + state); }
            @Override public void LiveSDK_onResult(enmResult result) { events.add("result " + result); }
            @Override public void LiveSDK_onReadMRZ(enmResult result, String fields, String type, String label, String text, String box) { }
        });
        // Sets PublicVals' init state by hand; the test relies on this to get past initialisation
        // and reach the VPN check.
        PublicVals.setInitedModel(true);
        PublicVals.setInitedResult(200);
        sdk.addModule(IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
        // Runs the callbacks that Init and addModule posted, then drops their events so that only
        // Start's events remain.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        sdk.setCheckVPN(true);
        sdk.Start();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event is expected: the VPN result, with no state updates before or after it.
        assertEquals(List.of("result VPNError"), events);
        assertEquals("VPN Error: Please turn off VPN", sdk.getGlobalMessage());
        // No activity was launched from the host, so the flow stopped at the check.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
