/*
 * Stand-in for the GL device, which Robolectric does not run: a GL10 (and GL11) that draws
 * nothing, records every call with its arguments, and hands out texture names from
 * glGenTextures. Whatever drives a GLSurfaceView.Renderer off the device passes gl().
 */
package com.tordetix.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RecordingGL10 implements InvocationHandler {
	/** One GL call: its name and its arguments as they were passed. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	public final List<Call> calls = new ArrayList<Call>();
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, this);
	private int nextTexture = 1;

	public GL10 gl() {
		return gl;
	}

	/** The recorded calls of that name, in order. */
	public synchronized List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			return name.equals("hashCode") ? System.identityHashCode(proxy) : "RecordingGL10";
		}
		if (name.equals("glGenTextures")) {
			int count = (Integer) args[0];
			int[] names = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < count; i++) {
				names[offset + i] = nextTexture++;
			}
		}
		calls.add(new Call(name, args == null ? null : args.clone()));
		Class<?> type = method.getReturnType();
		// Every boolean query answers false and every int query 0, so glIsTexture says no even for
		// a name that has been bound, unlike real OpenGL ES; glGetError's 0 matches GL_NO_ERROR.
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}
}
