package com.norsarel.retail.service;

/**
 * Callback interface for the connection events of a connection handler or listener.
 */
public interface INCRSDConnectionEventListener
{
}
