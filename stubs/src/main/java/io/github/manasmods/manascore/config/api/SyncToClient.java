// Stand-in for ManasCore (stubs/): marks a config the server sends to its clients (single player: same object).
package io.github.manasmods.manascore.config.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SyncToClient {
}
