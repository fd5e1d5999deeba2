package com.mi.appfinder.ui.config.remote;

import L8.s_2;

import camera.capture.g0_2;

// The concurrent-futures role of RemoteConfigFetchCallback, which nothing creates (TaskDispatcher
// passes a RemoteConfig): a copy of CameraX's external-flash resolver. Kept whole and left out of
// the build; CameraX is not served.
public final class RemoteConfigFetchCallback implements FetchCallback, F0.j {
   public final boolean flag;
   public final Object target;

   public RemoteConfigFetchCallback(Object obj, boolean z) {
      this.target = obj;
      this.flag = z;
   }

   @Override
   public final Object attachCompleter(F0.i_2 completer) {
      g0_2 captureSession = (g0_2) this.target;
      // The work is queued on an executor, not run here. The returned string is only a label.
      s_2 dispatchTask = new s_2(3, captureSession, completer, this.flag);
      captureSession.b.execute(dispatchTask);
      return "enableExternalFlashAeMode";
   }
}
