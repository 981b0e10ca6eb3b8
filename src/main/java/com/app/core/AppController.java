package com.app.core;

import java.util.HashMap;
import java.util.Map;

import com.app.model.ProcessInfo;

public class AppController {
	private final Map<String, Object> tempData = new HashMap<String, Object>();
	private final FunctionRouter functionRouter;
	private ProcessInfo currentProcess;

	AppController(FunctionRouter functionRouter) {
		this.functionRouter = functionRouter;
	}

	/** The value stored under key, even null; defaultValue when the key is absent. */
	public Object getTempData(String key, Object defaultValue) {
		return tempData.containsKey(key) ? tempData.get(key) : defaultValue;
	}

	public void setTempData(String key, Object value) {
		tempData.put(key, value);
	}

	public FunctionRouter getFunctionRouter() {
		return functionRouter;
	}

	/** Null when no multi-step flow runs. */
	public ProcessInfo getCurrentProcess() {
		return currentProcess;
	}

	public void setCurrentProcess(ProcessInfo currentProcess) {
		this.currentProcess = currentProcess;
	}
}
