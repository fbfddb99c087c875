package com.bc.common.log;

/**
 * The tracker's name for the SDK logger: one behaviour for both.
 */
public class Logger extends com.bc.common.util.Logger {
}
