/*
 * Four play-order modes: normal, shuffle, repeat all and repeat one.
 */
package com.cylaza.volumeup.controller;

public enum RepeatMode {
    NORMAL,
    SHUFFLE,
    REPEAT_ALL,
    REPEAT_ONE,
}
