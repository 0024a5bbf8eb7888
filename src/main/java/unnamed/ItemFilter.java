/*
 * Single-method predicate that decides, per XmlNode, whether to accept it.
 */
package unnamed;

public interface ItemFilter
{
  boolean accept(XmlNode node);
}
