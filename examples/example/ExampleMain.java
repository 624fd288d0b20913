package example;

/**
 * Example target program, started by DSARStartup2 with MainClass=example.ExampleMain.
 */
public class ExampleMain {
  public static void main(String[] args) {
    System.out.println("ExampleMain loaded by " + ExampleMain.class.getClassLoader()
        + " with " + args.length + " argument(s)");
  }
}
