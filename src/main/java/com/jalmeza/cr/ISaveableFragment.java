/*
 * Contract for fragments that load their values and then save them.
 */
package com.jalmeza.cr;

public interface ISaveableFragment
{
	public void getValues();

	public void save();
}
