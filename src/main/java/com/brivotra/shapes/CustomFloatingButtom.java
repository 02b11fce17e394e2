package com.brivotra.shapes;

// SKELETON: to be written
public class CustomFloatingButtom {}
