package com.belroria.navigation.imp;

/**
 * Marker interface for list items.
 */
public interface Item 
{
}
