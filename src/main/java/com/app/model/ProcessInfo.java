package com.app.model;

/**
 * A running multi-step flow; the AppController holds it while the flow runs.
 */
public class ProcessInfo {
}
