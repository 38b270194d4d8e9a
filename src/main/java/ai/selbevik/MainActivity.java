/*
 * Registers the Checkout plugin, then lets the Capacitor bridge activity run its own startup.
 */
package ai.selbevik;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.ionicframework.capacitor.Checkout;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(Checkout.class);
    super.onCreate(savedInstanceState);
  }
}
