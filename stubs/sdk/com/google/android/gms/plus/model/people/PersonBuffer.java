/*
 * Stand-in for com.google.android.gms.plus.model.people.PersonBuffer (Google+): only a parameter
 * type in the older IGooglePlayServices interface.
 */
package com.google.android.gms.plus.model.people;

/**
 * Empty here, unlike the library's, which is a buffer of Person data.
 */
public class PersonBuffer {
}
