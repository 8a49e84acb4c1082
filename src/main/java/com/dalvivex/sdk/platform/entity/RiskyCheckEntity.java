package com.dalvivex.sdk.platform.entity;

/** The data of an ApiServer answer that the SDK does not read. */
public class RiskyCheckEntity {
}
