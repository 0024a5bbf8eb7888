/*
 * Final IOException subtype, constructible with or without a detail message.
 */
package unnamed;

import java.io.IOException;

public final class NetworkException extends IOException {
   public NetworkException() {
   }

   public NetworkException(String message) {
      super(message);
   }
}
