package com.solritro.chevrolet.utils;

/**
 * Holds a StringBuilder that can be replaced by a fresh one.
 */
public class Stringer
{
	private StringBuilder builder = new StringBuilder();

	public StringBuilder getBuilder()
	{
		return builder;
	}

	public StringBuilder newBuilder()
	{
		builder = new StringBuilder();
		return builder;
	}
}
