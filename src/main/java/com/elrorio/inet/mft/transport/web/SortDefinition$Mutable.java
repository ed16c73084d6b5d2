/*
 * Settable SortDefinition used by PropertyComparator's convenience constructor. The constructor
 * routes through the setters so their normalisation applies from the start.
 */
package com.elrorio.inet.mft.transport.web;

public class SortDefinition$Mutable implements SortDefinition {

		private String property;
		private boolean ignoreCase;
		private boolean ascending;

		public SortDefinition$Mutable(String property, boolean ignoreCase, boolean ascending) {
			setProperty(property);
			setIgnoreCase(ignoreCase);
			setAscending(ascending);
		}

		public String getProperty() {
			return property;
		}

		/**
		 * Null is stored as an empty string, so getProperty never returns null.
		 */
		public void setProperty(String property) {
			this.property = property != null ? property : "";
		}

		public boolean isIgnoreCase() {
			return ignoreCase;
		}

		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		public void setAscending(boolean ascending) {
			this.ascending = ascending;
		}

		public boolean isAscending() {
			return ascending;
		}
	}
