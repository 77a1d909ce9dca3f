// Stand-in for Architectury (stubs/): which side code runs on.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
