package com.brivotra.shapes;

/**
 * Type of GroupFragment's mCustomButton field, which nothing creates or uses.
 */
public class CustomFloatingButtom {
}
