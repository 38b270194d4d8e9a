window.checkoutScript = 'downloaded';
