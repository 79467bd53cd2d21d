/*
 * Writes a one-test diagnostics XML file and its DTD to a temporary folder, has
 * DiagnosticTestFileParser read it, and checks that descriptions containing &amp; come back as
 * single strings.
 */
package com.norsarel.retail.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;

public class DiagnosticTestFileParserTest
{
   // Text with an entity reference reaches the parser in several pieces
   @Test
   public void aDescriptionWithAnEntityIsReadWhole() throws Exception
   {
      File folder = Files.createTempDirectory("diagnostics").toFile();
      // The DOCTYPE names the DTD by a relative system identifier, which resolves against the XML
      // file's own folder, so the DTD is copied next to it.
      Files.copy(new File("../stubs/diagnostics/DiagnosticTests.dtd").toPath(), new File(folder, "DiagnosticTests.dtd").toPath());
      File xml = new File(folder, "Test.xml");
      Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE DiagnosticTests SYSTEM \"DiagnosticTests.dtd\">\n"
            + "<DiagnosticTests>\n"
            + "  <Test number=\"1\" attended=\"no\" destructive=\"no\" exclusiveAccess=\"no\">\n"
            + "    <Desc>Memory &amp; ROM</Desc>\n"
            + "    <Results separator=\":\">\n"
            + "      <Desc>Pass &amp; fail</Desc>\n"
            + "      <Desc>Test</Desc>\n"
            + "    </Results>\n"
            + "  </Test>\n"
            + "</DiagnosticTests>\n").getBytes(StandardCharsets.UTF_8));
      // parseFile fills this list with one DiagnosticTestInfo per Test element and returns true,
      // as the assertion below requires.
      ArrayList tests = new ArrayList();
      assertTrue(new DiagnosticTestFileParser().parseFile(xml.getPath(), tests));
      DiagnosticTestInfo test = (DiagnosticTestInfo)tests.get(0);
      // The Test's own Desc is its description, with the entity decoded and the pieces joined.
      assertEquals("Memory & ROM", test.getTestDescription());
      // Each Desc inside Results is one result, so two here; the first one also holds an entity.
      assertEquals(2, test.getNumberOfResults());
      assertEquals("Pass & fail", test.getResult(0));
   }
}
