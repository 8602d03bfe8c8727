/*
 * Stores and reads string values under a key in an item's NBT tag by reaching CraftBukkit and NMS
 * classes through reflection. The constructor resolves those classes once, using the versioned
 * net.minecraft.server package before 1.17 and plain net.minecraft names from 1.17 on, and
 * getInstance lazily creates one shared instance. setAbstractValue returns a new Bukkit copy that
 * carries the tag, and getAbstractValue returns null when the item has no tag or no such key. On a
 * reflective failure, both methods print the stack trace and return null.
 */
package cz.oblato.servermarket.utils;

import cz.oblato.servermarket.ServerMarket;
import cz.oblato.servermarket.utils.version.ServerVersion;
import cz.oblato.servermarket.utils.version.VersionUtil;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class AbstractValue {

	private static AbstractValue instance = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static AbstractValue getInstance() {
		if (instance == null) {
			instance = new AbstractValue();
		}
		return instance;
	}

	// CraftBukkit item stack, NMS item stack and NMS NBT compound classes, resolved via reflection
	private Class<?> craftItemStackClass, itemStackClass, nbtTagCompoundClass;
	public AbstractValue() {
		final ServerVersion serverVersion = VersionUtil.getServerVersion();
		// A ClassNotFoundException, whether thrown directly or rethrown unchecked from a lookup
		// helper, is reported as a version incompatibility, and any field not yet assigned stays
		// null.
		try {
			craftItemStackClass = getNMSClassBukkit("inventory.CraftItemStack");
			// Example: V_1_16 has rank 7, which is below 8, so it uses the versioned package,
			// while V_1_18 (rank 9) uses the 1.17+ names. UNKNOWN (rank -1) also takes the first
			// branch.
			if (serverVersion.getRank() < ServerVersion.V_1_17.getRank()) {
				itemStackClass = getNMSClass("ItemStack");
				nbtTagCompoundClass = getNMSClass("NBTTagCompound");
			} else {
				itemStackClass = getNMSClassAfter1_17("world.item.ItemStack");
				nbtTagCompoundClass = getNMSClassAfter1_17("nbt.NBTTagCompound");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ServerMarket.getLog().severe("Please report this error to the author, ServerMarket is not compatible with your server version " + serverVersion.name() + ".");
		}
	}

	public ItemStack setAbstractValue(ItemStack item, String key, Object object) {
		try {
			// asNMSCopy is static, so the target argument is ignored. Working on a copy leaves the
			// passed item untouched, and asBukkitCopy later builds the item that is returned.
			Object nmsStack = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class).invoke(craftItemStackClass, item);
			Object tag = itemStackClass.getMethod("getTag").invoke(nmsStack);
			if (tag == null) {
				// An item without a tag gets a new empty compound so that setString has a target.
				tag = nbtTagCompoundClass.getConstructor().newInstance();
			}

			// String.valueOf turns any value into the stored text, for example 42 becomes "42" and
			// null becomes "null".
			nbtTagCompoundClass.getMethod("setString", String.class, String.class).invoke(tag, key, String.valueOf(object));
			itemStackClass.getMethod("setTag", nbtTagCompoundClass).invoke(nmsStack, tag);
			item = (ItemStack) craftItemStackClass.getMethod("asBukkitCopy", itemStackClass).invoke(craftItemStackClass, nmsStack);

			return item;
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException | InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getAbstractValue(ItemStack item, String key) {
		String valueGiven = null;

		try {
			Object nmsStack = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class).invoke(craftItemStackClass, item);
			Object tag = itemStackClass.getMethod("getTag").invoke(nmsStack);
			// The tag's methods are looked up on its runtime class, and the key is checked before
			// reading so that a missing key gives null.
			boolean hasKey = tag != null && (boolean) tag.getClass().getMethod("hasKey", String.class).invoke(tag, key);

			if (tag != null && hasKey) {
				valueGiven = (String) tag.getClass().getMethod("getString", String.class).invoke(tag, key);
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		return valueGiven;
	}

	private Class<?> getNMSClass(String name) {
		try {
			// Takes the package segment after org.bukkit.craftbukkit on the running server class,
			// which holds the version tag used in the NMS package names.
			String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
			return Class.forName("net.minecraft.server." + version + "." + name);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private Class<?> getNMSClassAfter1_17(String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft." + name);
	}

	private Class<?> getNMSClassBukkit(String name) {
		try {
			String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
			return Class.forName("org.bukkit.craftbukkit." + version + "." + name);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The cast is erased at runtime, so a checked Throwable is rethrown without being declared.
	 * The RuntimeException return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
