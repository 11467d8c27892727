package com.selvirel.carmayor.view.third;

/**
 * The letter section index used by the brand picker; the same as MySectionIndexer.
 */
public class LetterSectionIndexer extends MySectionIndexer
{
	public LetterSectionIndexer(String[] sections, int[] counts)
	{
		super(sections, counts);
	}
}
