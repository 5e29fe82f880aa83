/*
 * Declares a public class with no fields, methods or declared constructors.
 */
package com.fendavik.view.effects.impl;

public class CacheRefreshDataGenerator {
}
