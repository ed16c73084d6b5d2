/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

class AbstractChartFormatter$1 {}
