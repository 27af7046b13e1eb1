package fr.ac.dalmevo.app.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * The tests that run inside the program.
 */
@RunWith(Suite.class)
@SuiteClasses({ StartTest.class, SendFileDialogTest.class, ScanTest.class, PagesTest.class, OutputTest.class, InfoTest.class, WindowStyleTest.class })
public class AllTests {
}
