package com.alnerel.shop.CLUnion;

/**
 * Has no fields or methods; it serves only as a type.
 */
public class CLUnionResult
{
}
