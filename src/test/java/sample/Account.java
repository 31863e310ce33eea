/*
 * Test input: an overloaded deposit, a String result, a Customer return.
 */
package sample;

public class Account
{
  public int deposit(int amount)
  {
    return amount;
  }

  public int deposit(String amount)
  {
    return 0;
  }

  public String balance()
  {
    return "";
  }

  public Customer getOwner()
  {
    return null;
  }
}
