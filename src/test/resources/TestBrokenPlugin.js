throw new Error('broken plugin script');
