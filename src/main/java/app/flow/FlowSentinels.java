/*
 * Defines three shared E_2 marker objects labelled NULL, UNINITIALIZED and DONE.
 */
package app.flow;

import H1.E_2;

public abstract class FlowSentinels {
   public static final E_2 NULL_MARKER = new E_2("NULL");
   public static final E_2 UNINITIALIZED_MARKER = new E_2("UNINITIALIZED");
   public static final E_2 DONE_MARKER = new E_2("DONE");
}
