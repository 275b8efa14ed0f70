/*
 * A DelegateProvider whose get always returns the object passed to its constructor, null included.
 */
package di.scope;

public final class InstanceProvider implements DelegateProvider {
  public final Object value;

  public InstanceProvider(Object value) {
    this.value = value;
  }

  @Override
  public Object get() {
    return value;
  }
}
