/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.heytap.smarthome.iot.net;

public abstract class BaseNetRequest
{
}
