/*
 * Stand-in for the Arity expression library, which no package registry serves. It hands the work on
 * to exp4j and holds only what ActivityMain calls.
 */
package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;

public class Symbols {
  /** Evaluates an arithmetic expression such as "3*100"; any failure surfaces as SyntaxException. */
  public double eval(String expression) throws SyntaxException {
    try {
      return new ExpressionBuilder(expression).build().evaluate();
    } catch (RuntimeException e) {
      throw new SyntaxException(e.getMessage());
    }
  }
}
