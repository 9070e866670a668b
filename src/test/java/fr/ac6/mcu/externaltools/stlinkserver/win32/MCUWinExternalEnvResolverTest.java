/*
 * Tests MCUWinExternalEnvResolver against registry values written as files under the REG_ROOT
 * directory, where each key becomes a folder path and each value name a file holding UTF-8 string
 * data.
 */
package fr.ac6.mcu.externaltools.stlinkserver.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MCUWinExternalEnvResolverTest {

	private static final String WOW = "SOFTWARE\\Wow6432Node\\STMicroelectronics\\stlink_server\\InstallDir";
	private static final String NATIVE = "SOFTWARE\\STMicroelectronics\\stlink_server\\InstallDir";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File value(String key, String name) {
		// Example: key SOFTWARE\Test with name Name maps to REG_ROOT/HKLM/SOFTWARE/Test/Name;
		// parent folders are created so later writes succeed.
		File f = new File(System.getenv("REG_ROOT") + "/HKLM/" + key.replace('\\', '/'), name);
		f.getParentFile().mkdirs();
		return f;
	}

	private static void put(String key, String name, String data) throws IOException {
		Files.write(value(key, name).toPath(), data.getBytes("UTF-8"));
	}

	@Test
	public void getPathTriesWow6432NodeFirstAndKeepsExistingFolders() throws Exception {
		File nativeDir = tmp.newFolder("my tools");
		File wowDir = tmp.newFolder("wow");
		// Clears any leftover Wow6432Node value so only the native one is found.
		value(WOW, "@").delete();
		put(NATIVE, "@", nativeDir.getPath());
		assertEquals(nativeDir.getPath(), new MCUWinExternalEnvResolver().getPath());
		put(WOW, "@", wowDir.getPath());
		assertEquals(wowDir.getPath(), new MCUWinExternalEnvResolver().getPath());
		// With the Wow6432Node folder gone, null is expected even though the native value still
		// names an existing folder.
		wowDir.delete();
		assertNull(new MCUWinExternalEnvResolver().getPath());
	}

	@Test
	public void readStringFromLocalMachineReadsNamedValues() throws Exception {
		put("SOFTWARE\\Test", "Name", "a b");
		assertEquals("a b", MCUWinExternalEnvResolver.readStringFromLocalMachine("SOFTWARE\\Test", "Name"));
		// A name with no file under the key reads as null.
		assertNull(MCUWinExternalEnvResolver.readStringFromLocalMachine("SOFTWARE\\Test", "Other"));
	}

}
