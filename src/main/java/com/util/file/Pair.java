package com.util.file;

import java.io.Serializable;
import java.util.Objects;

/**
 * A convenience class to represent name-value pairs.
 */
public class Pair<T, S> implements Serializable
{

	private static final long serialVersionUID = 40L;
	public final T first;
	public final S second;

	/**
	 * Constructor for an empty Pair.
	 */
	public Pair()
	{
		first = null;
		second = null;
	}

	public Pair(T first, S second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Checks the two objects for equality by delegating to their respective
	 * {@link Object#equals(Object)} methods.
	 * 
	 * @param o
	 *            the {@link Pair} to which this one is to be checked for
	 *            equality
	 * @return true if the underlying objects of the Pair are both considered
	 *         equal
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public boolean equals(Object o)
	{
		if (!(o instanceof Pair))
			return false;
		Pair other = (Pair) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	/**
	 * Compute a hash code using the hash codes of the underlying objects
	 * 
	 * @return a hashcode of the Pair
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(first) << Objects.hashCode(second) + 16;
	}

}
