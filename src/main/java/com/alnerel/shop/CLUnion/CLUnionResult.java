/*
 * Declares an empty class with no fields or methods.
 */
package com.alnerel.shop.CLUnion;

public class CLUnionResult
{
}
