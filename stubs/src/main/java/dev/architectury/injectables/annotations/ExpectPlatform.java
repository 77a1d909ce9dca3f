// Stand-in for Architectury (stubs/): marks a method whose body the build replaced with a call to the platform's Impl class.
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ExpectPlatform {
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    @interface Transformed {
    }
}
