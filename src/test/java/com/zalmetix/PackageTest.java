/*
 * Checks that Package.createNativeModules returns eleven native modules with the listed getName
 * values, in exactly this order.
 */
package com.zalmetix;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
  @Test
  public void createNativeModulesGivesTheElevenModulesInOrderWithLiveness() {
    List<String> names = new ArrayList<>();
    for (NativeModule module : new Package().createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()))) {
      names.add(module.getName());
    }
    // The comparison is ordered, so moving or adding a module fails the test as well as dropping
    // one.
    assertEquals(Arrays.asList("DataSmsSend", "DataSmsReceiver", "EmulatorDetector", "Ramznama", "WavRecorder", "Dastine",
        "LivenessModule", "ContactsWrapper", "SabaOtp", "SmsConsent", "NoCacheHttp"), names);
  }
}
