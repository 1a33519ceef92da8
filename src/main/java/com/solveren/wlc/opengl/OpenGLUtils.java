/*
 * Wraps GLES20 calls that build a shader program from two raw resources, look up uniform and
 * attribute locations, check the GL error queue, and upload a float array into a vertex buffer
 * object. createProgram reads both sources, compiles each through loadShader, then attaches and
 * links them. The location lookups and the buffer upload call checkGlError right after their GL
 * call, so a pending GL error becomes a RuntimeException. Every method issues GL calls, so each
 * needs a current GL context on the calling thread.
 */
package com.solveren.wlc.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLU;

import com.solveren.android.exerciselogging.utils.ResourceUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGLUtils
{
	/**
	 * Bytes per Java float, used to turn a float count into the byte sizes given to the direct
	 * buffer and to glBufferData.
	 */
	public static final int FLOAT_SIZE_IN_BYTES = 4;

	/**
	 * Returns the new shader handle after compiling; the compile outcome is reported only through
	 * the logged info log.
	 */
	public static int loadShader(int type, String shaderCode) 
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		
		DebugUtils.debugLogClassAndFunction(GLES20.glGetShaderInfoLog(shader));
		
		return shader;
	}
	
	public static int createProgram(final Context context, int vertexShaderResource, int fragShaderResource)
	{
		String vertexShader = ResourceUtils.loadRawResourceAsString(context, vertexShaderResource);
		String fragShader = ResourceUtils.loadRawResourceAsString(context, fragShaderResource);

		int vertexShaderHandle = OpenGLUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = OpenGLUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragShader);

		int programHandle = GLES20.glCreateProgram();
		DebugUtils.debugLogClassAndFunction(GLES20.glGetProgramInfoLog(programHandle));

		GLES20.glAttachShader(programHandle, vertexShaderHandle);
		GLES20.glAttachShader(programHandle, fragmentShaderHandle);
		// Both shaders must be compiled before they are attached, which is why createProgram runs
		// loadShader first.
		GLES20.glLinkProgram(programHandle);

		return programHandle;
	}
	
	public static int getUniformHandle(int programHandle, String variableName)
	{
		int result = GLES20.glGetUniformLocation(programHandle, variableName);
		OpenGLUtils.checkGlError("glGetAttribLocation");
		return result;
	}

	public static int getAttributeHandle(int programHandle, String variableName)
	{
		int result = GLES20.glGetAttribLocation(programHandle, variableName);
		OpenGLUtils.checkGlError("glGetAttribLocation");
		return result;
	}

	public static void checkGlError(String glOperation)
	{
		int error;
		// The body throws on the first error it reads, so each call logs at most one queued error.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			DebugUtils.debugLogClassAndFunction(glOperation + ": glError " + error);
			DebugUtils.debugLogClassAndFunction(GLU.gluErrorString(error));
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}
	
	public static int createVertexBufferObject(float[] dataToInitBufferWith, boolean isDynamic)
	{
		int buffers[] = new int[1];
	    GLES20.glGenBuffers(1, buffers, 0);
	    
	    // Example: an array of 6 floats needs 6 * 4 = 24 bytes.
	    int memoryToAllocate = dataToInitBufferWith.length * FLOAT_SIZE_IN_BYTES;
	    
	    ByteBuffer bb = ByteBuffer.allocateDirect(memoryToAllocate);
	    // Native byte order lets the GL driver read the floats in the platform's own layout.
	    bb.order(ByteOrder.nativeOrder());
		FloatBuffer result = bb.asFloatBuffer();
		result.put(dataToInitBufferWith);
		((Buffer) result).position(0);

		// The new buffer must be bound to GL_ARRAY_BUFFER so that glBufferData fills it and not
		// another buffer.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);

		int bufferUsageHint = isDynamic ? GLES20.GL_DYNAMIC_DRAW : GLES20.GL_STATIC_DRAW;
		// The capacity equals the array length, so the byte size matches memoryToAllocate.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, result.capacity() * FLOAT_SIZE_IN_BYTES, result, bufferUsageHint);
		checkGlError("glBufferData");
		
		// Unbinding keeps later GL_ARRAY_BUFFER calls from touching this buffer; the caller binds
		// the returned handle again when drawing.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		return buffers[0];
	}
}
