package com.zalmetix;

import com.facebook.react.bridge.Promise;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays JavaScript's side of a promise in tests: records each settlement as a line. */
public class PromiseRecorder implements Promise {
  private final BlockingQueue<String> settled = new LinkedBlockingQueue<>();

  @Override public void resolve(Object value) { settled.add("resolve " + value); }

  @Override public void reject(String code, String message) { settled.add("reject " + code); }

  @Override public void reject(String code, Throwable throwable) { reject(code, (String) null); }

  @Override public void reject(String code, String message, Throwable throwable) { reject(code, message); }

  /** The next settlement, waiting up to 10 s for one made on another thread; null if none. */
  public String next() throws InterruptedException {
    return settled.poll(10, TimeUnit.SECONDS);
  }

  public String poll() {
    return settled.poll();
  }
}
