/*
 * Adds one abstract hook, OnUpdateView, that every subclass must implement.
 */
package com.dorrevia.heroskill;

public abstract class BaseViewPagerFragment	extends BaseFragment
{
	abstract public void OnUpdateView();
}
