/* Stand-in for the Radaee PDF library; see Document and README.md. */
package com.radaee.view;

/** A page as the reader shows it. */
public class VPage {
}
