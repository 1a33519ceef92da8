/*
 * Builds targeting-rule text one line per condition: an attribute name, then ":", the operator's
 * representation, ":", and the value, with a second ":value" only for BETWEEN. For example,
 * attribute(AGE).over("30") yields "age:" + OVER's representation + ":30". and() and or() both
 * append the same newline and reset the state. A flag forces each comparison to follow an
 * attribute and blocks two attributes in a row, so calls must alternate between attribute and
 * comparison.
 */
package com.lorbebex.noom.trainer.goals.generation;

public class NoomUserRuleBuilder {
  private StringBuilder buffer;
  /**
   * True only between an attribute() call and the next comparison, and() or or().
   */
  private boolean lastOperationWasAppendAttribute;

  public static NoomUserRuleBuilder newRule() {
    return new NoomUserRuleBuilder();
  }

  private NoomUserRuleBuilder() {
    this.buffer = new StringBuilder();
    this.lastOperationWasAppendAttribute = false;
  }

  public NoomUserRuleBuilder attribute(NoomUserAttribute attribute) {
    // Two attribute() calls without a comparison between them are rejected here.
    if (this.lastOperationWasAppendAttribute) {
      throw new IllegalStateException("Just added a attribute, can't append another one.");
    }

    this.buffer.append(attribute.getAttributeName());
    this.lastOperationWasAppendAttribute = true;
    return this;
  }

  public NoomUserRuleBuilder equals(String value) {
    this.appendComparisonOperationToBuffer(NoomUserRuleEvaluator.Operator.EQUALS, value, null);
    return this;
  }

  public NoomUserRuleBuilder over(String value) {
    this.appendComparisonOperationToBuffer(NoomUserRuleEvaluator.Operator.OVER, value, null);
    return this;
  }

  public NoomUserRuleBuilder under(String value) {
    this.appendComparisonOperationToBuffer(NoomUserRuleEvaluator.Operator.UNDER, value, null);
    return this;
  }

  public NoomUserRuleBuilder between(String startValue, String endValue) {
    this.appendComparisonOperationToBuffer(NoomUserRuleEvaluator.Operator.BETWEEN, startValue, endValue);
    return this;
  }

  public NoomUserRuleBuilder or() {
    this.buffer.append('\n');
    this.lastOperationWasAppendAttribute = false;
    return this;
  }

  public String rule() {
    return this.buffer.toString();
  }

  public NoomUserRuleBuilder and() {
    this.buffer.append('\n');
    this.lastOperationWasAppendAttribute = false;
    return this;
  }

  private void appendComparisonOperationToBuffer(
          NoomUserRuleEvaluator.Operator operator, String valueOne, String valueTwo) {
    // A comparison needs an attribute just before it, so a second comparison in a row also throws.
    if (!this.lastOperationWasAppendAttribute) {
      throw new IllegalStateException("Cannot use an operator since no attribute was added");
    }

    this.buffer.append(':');
    this.buffer.append(operator.getRepresentation());
    this.buffer.append(':');
    this.buffer.append(valueOne);

    // Only BETWEEN writes the second value; the other operators pass null, which is never
    // appended.
    if (operator == NoomUserRuleEvaluator.Operator.BETWEEN) {
      this.buffer.append(':');
      this.buffer.append(valueTwo);
    }

    this.lastOperationWasAppendAttribute = false;
  }
}
