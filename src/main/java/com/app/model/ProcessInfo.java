package com.app.model;

/** A running multi-step flow. */
public class ProcessInfo {
}
