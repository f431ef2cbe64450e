package com.seltera.jdbc.greenplumbase;

/**
 * The state of one metadata query; a builder completes it once the query text is built.
 */
public class QueryStatus
{
	private boolean complete;

	public void complete()
	{
		// Completing is one-way: nothing here clears the flag, so repeated calls change nothing.
		complete = true;
	}
}
