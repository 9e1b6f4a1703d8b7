/*
 * Engine errors, thrown as SQLException carrying only a message.
 */
package com.syroZo;

public class SQLEngineException extends java.sql.SQLException
{
	public SQLEngineException(String message)
	{
		super(message);
	}
}
