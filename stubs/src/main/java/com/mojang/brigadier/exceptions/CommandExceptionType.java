// Stand-in for Brigadier (stubs/): marker for the kinds of command errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
