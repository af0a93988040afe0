/*
 * Stand-in for the Arity expression library's checked exception, thrown by Symbols.eval when text
 * does not evaluate.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
  public SyntaxException(String message) {
    super(message);
  }
}
