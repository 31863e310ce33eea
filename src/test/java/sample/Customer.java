/*
 * Test input reached through the return type of Account.getOwner.
 */
package sample;

public class Customer
{
  public String getName()
  {
    return "";
  }
}
