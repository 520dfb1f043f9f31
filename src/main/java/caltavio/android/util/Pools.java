package caltavio.android.util;

public final class Pools
{
	public interface PoolObject
	{
		/**
		 * This method is called when the object is retrieved from the Pool and before passing it to the client.
		 */
		public void reset();
	}

	public interface PoolObjectFactory<T extends PoolObject>
	{
		/**
		 * This method is called to create a new object when the pool needs more objects.
		 *
		 * @return A new created object.
		 */
		public PoolObject createPoolObject();
	}

	/**
	 * Interface definition for a pool of objects.
	 *
	 * @param <T>
	 *            The pooled type.
	 */
	interface Pool<T extends PoolObject>
	{

		/**
		 * @return An instance from the pool if such, otherwise a newly created one.
		 */
		public T acquire();

		/**
		 * Release an instance to the pool.
		 *
		 * @param instance
		 *            The instance to release.
		 * @return True if the instance was put in the pool, false otherwise.
		 */
		public boolean release(T instance);
	}

	/**
	 * Simple (non-synchronized) pool of objects.
	 *
	 * @param <T>
	 *            The pooled type.
	 */
	public static class SimplePool<T extends PoolObject> implements Pool<T>
	{
		private final PoolObject[]			mPool;

		private final PoolObjectFactory<T>	mPoolFactory;

		private int							mLastPooledIndex;

		/**
		 * Creates a new instance.
		 *
		 * @param poolFactory
		 *            the factory for creating new objects
		 * @param maxPoolSize
		 *            The max pool size.
		 * @throws IllegalArgumentException
		 *             if the max pool size is not greater than zero.
		 */
		public SimplePool(PoolObjectFactory<T> poolFactory, int maxPoolSize)
		{
			if (maxPoolSize <= 0)
			{
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			mLastPooledIndex = -1;
			mPoolFactory = poolFactory;
			mPool = new PoolObject[maxPoolSize];
		}

		@SuppressWarnings("unchecked")
		@Override
		public T acquire()
		{
			T instance = null;
			if (mLastPooledIndex == -1)
			{
				instance = (T) mPoolFactory.createPoolObject();
			}
			else
			{
				instance = (T) mPool[mLastPooledIndex];
				instance.reset();
				mPool[mLastPooledIndex] = null;
				mLastPooledIndex--;
			}
			return instance;
		}

		@Override
		public boolean release(T instance)
		{
			boolean released = false;
			if (mLastPooledIndex < mPool.length - 1)
			{
				mLastPooledIndex++;
				mPool[mLastPooledIndex] = instance;
				released = true;
			}

			return released;
		}
	}

	/**
	 * Synchronized pool of objects.
	 *
	 * @param <T>
	 *            The pooled type.
	 */
	public static class SynchronizedPool<T extends PoolObject> extends SimplePool<T>
	{
		private final Object	mLock	= new Object();

		/**
		 * See {@link SimplePool#SimplePool(PoolObjectFactory, int)}
		 * 
		 * @param poolFactory
		 * @param maxPoolSize
		 */
		public SynchronizedPool(PoolObjectFactory<T> poolFactory, int maxPoolSize)
		{
			super(poolFactory, maxPoolSize);
		}

		@Override
		public T acquire()
		{
			synchronized (mLock)
			{
				return super.acquire();
			}
		}

		@Override
		public boolean release(T element)
		{
			synchronized (mLock)
			{
				return super.release(element);
			}
		}
	}
}
